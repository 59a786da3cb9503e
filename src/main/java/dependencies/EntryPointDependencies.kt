/*
 * The entry-point graph's contract. It has two start-up calls, start and setUpTracking, and
 * providers for navigation, the API session, routing, controllers, the main presenter, settings,
 * cache and page events.
 */
package dependencies

import api.ApiSession
import config.Settings
import kotlinx.coroutines.flow.SharedFlow
import lifecycle.PageEvent
import navigation.BottomNavigation
import presenters.Component
import presenters.MainController
import presenters.MainPresenter
import presenters.ModuleRouter
import presenters.SessionController
import services.CacheManager

interface EntryPointDependencies {
    fun start()
    fun setUpTracking()
    fun provideBottomNavigation(): BottomNavigation
    fun provideApiSession(): ApiSession
    fun provideModuleRouter(): ModuleRouter
    fun provideComponent(): Component
    fun provideMainController(): MainController
    fun provideMainPresenter(): MainPresenter
    fun provideSettings(): Settings
    fun provideCacheManager(): CacheManager
    fun provideSessionController(): SessionController
    /**
     * A SharedFlow, so callers can collect page events but not emit them.
     */
    fun providePageEvents(): SharedFlow<PageEvent>
}
