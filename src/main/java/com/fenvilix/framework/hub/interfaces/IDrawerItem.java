/*
 * Describes an item with a command to run, a title, a drawable resource and an icon, plus child
 * items of the same type, so items can form a tree.
 */
package com.fenvilix.framework.hub.interfaces;

import androidx.annotation.DrawableRes;

import com.mikepenz.iconics.typeface.IIcon;

import java.util.List;

public interface IDrawerItem
{
	public ICommand getRun();

	public String   getTitle();

	@DrawableRes
	public int getDrawerPng();

	public IIcon         getDrawerIcon();

	public List<IDrawerItem> getChildren();
}
