package com.dallavan.reversevideo.custom.picture.text;

import java.util.ArrayList;

/**
 * The collage's items, bottom first.
 */
public class CollageItemList extends ArrayList<CollageItem> {
}
