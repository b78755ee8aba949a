/*
 * Holds two byte constants, 1 and 2, that name map types for comparisons elsewhere.
 */
package com.evrarex;

public class GameMap2 {
    public static final byte MAP_TYPE_2 = 2;

    public static final byte MAP_TYPE_1 = 1;
}
