/*
 * Empty class with no fields or methods, so an instance carries no data.
 */
package com.obbetia.icast.phone.bean;

public class ExtendData {
}
