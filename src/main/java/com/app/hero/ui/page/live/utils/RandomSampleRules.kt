/*
 * Turns a rule string into numeric triples, then uses the first matching triple to pick a random
 * number of ids from a list and return them comma-joined.
 */
package com.app.hero.ui.page.live.utils

import kotlin.random.Random

/**
 * 规则说明：
 * 每条规则为 A,B,C 三个数字，按顺序取第一条生效的规则：
 * 若B大于0，且直播间人数小于A或A不大于0，则规则生效，随机选取 C 到 C+B-1 位人员；
 * 若B不大于0，则该规则不生效。
 * 选取人数不大于0时返回 null。
 */
class RandomSampleRules {
    private var rulesSource : String? = null
    private val rules = mutableListOf<Triple<Int,Int,Int>>()

    fun pickRandomSubset(list: List<Long>): String? {
        var howMany = 0
        for (rule in rules) {
            if (rule.second > 0 && (list.size < rule.first || rule.first <= 0)) {
                // nextInt(B) yields 0 to B-1, so rule 0,3,2 picks 2, 3 or 4 ids. If the list is
                // shorter, take returns the whole shuffled list.
                howMany = Random.nextInt(rule.second) + rule.third
                break
            }
        }
        return if (howMany > 0) list.shuffled().take(howMany).joinToString(",") else null
    }

    fun parseRules(value: String?) {
        if (rulesSource == value) return
        rulesSource = value
        // A null value is stored as the new source but keeps the rules already parsed.
        if (value == null) return
        rules.clear()
        Regex("([0-9]+,[0-9]+,[0-9]+)").findAll(value).forEach { match ->
            val data = match.value.split(",").mapNotNull { it.toIntOrNull() ?: return@forEach }
            rules += Triple(data[0],data[1],data[2])
        }
    }

}
