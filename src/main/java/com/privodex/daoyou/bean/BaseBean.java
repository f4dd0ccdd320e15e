/*
 * Empty Serializable supertype shared by the app's data beans.
 */
package com.privodex.daoyou.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
