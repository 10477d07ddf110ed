/*
 * Lists the app stores a build can target, selected through storeType.
 */
package com.quavolio.story24.core

enum class StoreType {
    PlayStore,
    OneStore
}
