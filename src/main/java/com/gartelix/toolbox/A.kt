package com.gartelix.toolbox

/** Resource ids under the names the screens use: D view and navigation action ids. */
object A {
    object D {
        val main = R.id.main
        val action_SecondFragment_to_FirstFragment = R.id.action_SecondFragment_to_FirstFragment
    }
}
