package app.di

/**
 * Injection target of the application: SingletonCImpl implements it, and BaseApplication casts its
 * generated component to it in onCreate. It declares nothing (MainApplication has nothing injected).
 */
interface ApplicationInjector
