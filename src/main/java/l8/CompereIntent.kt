package l8

/** What the compere panel asks its view model to do. */
sealed class CompereIntent {
    data class SelectAnt(val antId: Int) : CompereIntent()

    data class SelectCar(val id: String) : CompereIntent()

    object LoadData : CompereIntent()

    object LoadMore : CompereIntent()

    object Release : CompereIntent()

    object Reconnect : CompereIntent()

    object LoadFeatured : CompereIntent()
}
