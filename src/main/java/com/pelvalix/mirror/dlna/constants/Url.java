/*
 * Declares a Url class with no fields, methods or constants.
 */
package com.pelvalix.mirror.dlna.constants;

public class Url {
}
