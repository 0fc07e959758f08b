/*
 * Wraps a single nullable game bean found under the JSON key game.
 */
package com.gartelix.modulehome.datas

import com.gartelix.toolbox.api.BaseCommonGameDataBean

data class GameDetailInfoBeanModel(
    var game:BaseCommonGameDataBean?
)
