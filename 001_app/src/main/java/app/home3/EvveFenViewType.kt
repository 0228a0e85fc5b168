package app.home3

/**
 * Where the station finder was opened from. key is the "viewType" string the screens pass in
 * their arguments ("1" home, "2" refuel, "3" search); the order gives the ordinals that
 * EvveFenNavigationJob turns into fromHome / fromFuel / fromSearch.
 */
enum class EvveFenViewType(val key: String) {
    HOME("1"),
    REFUEL("2"),
    SEARCH("3"),
    OTHER("4"),
    ALLIANCE("5"),
    SHAKEN("6"),
    FIRST("7"),
    FINISH1("8"),
    FINISH("9"),
    DELETE("10"),
}
