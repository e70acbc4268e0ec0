/*
 * Declares an interface with no members, so implementing it requires nothing.
 */
package com.dranoria.app.commons;

public interface OnItemClickCallBack {
}
