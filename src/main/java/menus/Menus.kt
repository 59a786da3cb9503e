package menus

import dependencies.MenuActionHandler
import dependencies.MenuSource

class MenuPresenter(repository: MenuRepository, handler: MenuActionHandler)
class MenuRepository(source: MenuSource)
