package com.gartelix.modulehome.abc

// Library classes and BaseCallback (Java, so its other names live here) under the names the
// screens import.

typealias NP<T> = androidx.lifecycle.MutableLiveData<T>
typealias cm0 = androidx.lifecycle.ViewModel
typealias Buffer = okio.Buffer
typealias LoadMoreStateAdapter = LoadMoreAdapter
typealias d50<T> = BaseCallback<T>
typealias ApiCallback<T> = BaseCallback<T>
