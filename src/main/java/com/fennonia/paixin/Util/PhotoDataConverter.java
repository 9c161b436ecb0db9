/*
 * Converts lists of either photo model into PhotoDataUniversal lists, wrapping each element in
 * order. A null or empty input gives a new empty list rather than null, and the two methods differ
 * only in the source type.
 */
package com.fennonia.paixin.Util;

import com.fennonia.paixin.model_data.PhotoData;
import com.fennonia.paixin.model_data.PhotoDataOuter;
import com.fennonia.paixin.model_data.PhotoDataUniversal;

import java.util.ArrayList;
import java.util.List;

public class PhotoDataConverter
{
	public static List<PhotoDataUniversal> fromComplex(List<PhotoDataOuter> originList)
	{
		List<PhotoDataUniversal> list = new ArrayList<PhotoDataUniversal>();
		if (null != originList && originList.size() > 0)
		{
			for (PhotoDataOuter itemData : originList)
			{
				list.add(new PhotoDataUniversal(itemData));
			}
		}
		return list;
	}

	public static List<PhotoDataUniversal> fromSimple(List<PhotoData> originList)
	{
		List<PhotoDataUniversal> list = new ArrayList<PhotoDataUniversal>();
		if (null != originList && originList.size() > 0)
		{
			for (PhotoData itemData : originList)
			{
				list.add(new PhotoDataUniversal(itemData));
			}
		}
		return list;
	}
}
