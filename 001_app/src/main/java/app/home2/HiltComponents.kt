package app.home2

// Injection targets of the Hilt components: app.di.FragmentCImpl (fragments) and
// app.di.ActivityComponentImpl (activities) implement each, and the Hilt base of a screen casts its
// generated component to its own before the screen is used. They declare nothing.

interface HomeFragmentComponent
interface HomeCardFragmentComponent
interface HomeNewsFragmentComponent
