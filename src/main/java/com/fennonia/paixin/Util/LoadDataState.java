/*
 * Lists the states a data load passes through or ends in.
 */
package com.fennonia.paixin.Util;

public enum LoadDataState
{

	NOLOAD, LOADING, LOADSUCCESS, NETERROR, LOADFAIL
}
