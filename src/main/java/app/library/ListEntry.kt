package app.library

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.QueueMusic
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/** What the shell's back stack holds: a main tab, a search, or an opened collection. */
sealed interface ListEntry

sealed interface SearchRequest : ListEntry

/** The tabs of the shell, in the order of the nav bar (showSteps). */
enum class MainTab(val icon: ImageVector) {
    Home(Icons.Filled.Home), Library(Icons.Filled.LibraryMusic), Queue(Icons.Filled.QueueMusic), Settings(Icons.Filled.Settings);
    val label get() = name
}

typealias NavItem = ListEntry
typealias MainTabItem = Main
typealias CollectionItem = Collection
typealias AccountTab = MainTab
typealias Step = MainTab
typealias Destination = ListEntry
