package com.deanlib.ootb.entity;

import java.io.Serializable;

/**
 * Stand-in for the ootb library's BaseEntity, written from this app's calls: the serializable base
 * of the app's entities (lists of them travel in a Bundle).
 */
public class BaseEntity implements Serializable {
}
