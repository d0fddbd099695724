/*
 * Reuses every UserAdviser field unchanged under a separate type for favorite advisers.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

public class FavoriteAdviser extends UserAdviser implements Serializable {

}
