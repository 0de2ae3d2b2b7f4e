/*
 * Names the three carousel item layout ids as view types, visible only within this file.
 */
@file:JvmName("CarouselAdapterKt")

package co.taltevio.weltalia.feature.carousel

import co.taltevio.weltalia.R

private val TYPE_SNAP = R.layout.item_carousel_snap

private val TYPE_SCROLL = R.layout.item_carousel_scroll

private val TYPE_SNAP_FALLBACK = R.layout.item_carousel_snap_fallback
