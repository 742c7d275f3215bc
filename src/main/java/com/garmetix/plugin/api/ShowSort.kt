/*
 * Defines five fixed sort orders for shows; ordinal follows declaration order.
 */
package com.garmetix.plugin.api

enum class ShowSort { Popular, Newest, AToZ, BestRated, MostSearched }
