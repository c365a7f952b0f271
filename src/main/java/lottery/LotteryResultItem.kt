package lottery

/** One prize of a room lottery's result, as the result list shows it: its picture and its name. */
data class LotteryResultItem(
    val imageUrl: String = "",
    val title: String = "",
)
