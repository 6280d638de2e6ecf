package com.message.ui.view.section;

/**
 * Names the section an item belongs to; SimpleSectionAdapter starts a new section header
 * wherever the title changes from one item to the next.
 */
public interface Sectionizer<T> {
	String getSectionTitleForItem(T item);
}
