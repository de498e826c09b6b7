package app.library

/** What the shell's back stack holds: a main tab, a search, or an opened collection. */
sealed interface ListEntry

sealed interface SearchRequest : ListEntry

/** The tabs of the shell, in the order of the nav bar. */
enum class MainTab { Home, Library, Queue, Settings }

typealias NavItem = ListEntry
typealias MainTabItem = Main
typealias CollectionItem = Collection
typealias AccountTab = MainTab
typealias Destination = ListEntry
