package com.gdxuser.util;

/**
 * A decal kept by the aquarium screen's plant and fixed-decal lists.
 */
public class DecalSprite {
}
