package app.home.base

// Injection targets of the Hilt components: app.di.FragmentCImpl (fragments) and
// app.di.ActivityComponentImpl (activities) implement each, and the Hilt base of a screen casts its
// generated component to its own before the screen is used. They declare nothing.

interface CarWashFragmentInjector
interface CarMaintenanceFragmentInjector
interface CommitPageFragmentInjector
interface CosmoTheCardFragmentInjector
interface ElectricFragmentInjector
interface ElectricSettingsFragmentInjector
interface CarLeaseFragmentComponent
interface BaseWebViewFragmentComponent
interface MySSFragmentComponent
interface PaymentFragmentComponent
interface NewsFragmentComponent
