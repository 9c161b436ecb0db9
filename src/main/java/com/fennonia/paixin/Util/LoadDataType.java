/*
 * Lists the kinds of data request a screen can make.
 */
package com.fennonia.paixin.Util;

public enum LoadDataType
{
	FIRSTLOAD, REFRESH, MORE, DETAIL, DELETE, SEARCH
}
