/*
 * Models nested menu entries that can be a link, a header, a command to run, or a container of
 * sub-entries, and loads trees of them from an XML asset. Builder.loadXml parses the file, then
 * parseItems walks the root's child elements, dispatches on their "type" attribute, and recurses
 * into sublists through ownItems. Items are equal when their titles match, and Builder.add merges
 * a repeated title's sublist into the stored item instead of keeping a second entry.
 */
package com.fenvilix.framework.hub.data;

import android.content.Context;

import com.fenvilix.framework.hub.interfaces.ICommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Defines an item that is used in a listview
 */
public class ListViewItem implements Serializable {
	/**
	 * Sole identity of an item: equals and hashCode use only this.
	 */
	private final String title;
	private ICommand execute;
	/**
	 * Stays null until subList or addSubList sets it; addSubList creates it when needed.
	 */
	private ArrayList<ListViewItem> subList;
	private String url;
	private boolean header;
	private boolean textOnly;

	public ListViewItem(String title) {
		this.title = title;
	}

	/**
	 * Appends rather than replaces: an existing [a] plus [b,c] gives [a,b,c]; a null argument
	 * changes nothing, and duplicates are not filtered.
	 */
	public ListViewItem addSubList(ArrayList<ListViewItem> subList) {

		if (subList == null)
			return this;

		if (this.subList == null)
			this.subList = new ArrayList<>();
		this.subList.addAll(subList);
		return this;
	}

	@Override
	public boolean equals(Object o) {
		// Requires the exact same class, so a subclass instance never equals a base instance even
		// with the same title.
		if (getClass() != o.getClass())
			return false;

		return getTitle().equals(((ListViewItem) o).getTitle());
	}

	public ListViewItem execute(ICommand execute) {
		this.execute = execute;
		return this;
	}

	public ICommand getExecute() {
		return this.execute;
	}

	public ArrayList<ListViewItem> getSubList() {
		return this.subList;
	}

	public String getTitle() {
		return this.title;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int hashCode() {
		// Based only on title so it agrees with equals; a null title hashes to 21.
		int hash = 21 + (title == null ? 0 : title.hashCode());
		return hash;
	}

	public ListViewItem header(boolean header) {
		this.header = header;
		return this;
	}

	public boolean isHeader() {
		return header;
	}

	public boolean isText() {
		return textOnly;
	}

	/**
	 * Replaces the whole list with the given one, unlike addSubList, which appends.
	 */
	public ListViewItem subList(ArrayList<ListViewItem> subList) {
		this.subList = subList;
		return this;
	}

	public ListViewItem text(boolean text) {
		this.textOnly = text;
		return this;
	}

	public ListViewItem url(String url) {
		this.url = url;
		return this;
	}

	public static class Builder {
		public ArrayList<ListViewItem> items = new ArrayList<>();

		public static ListViewItem listViewItem(final String title) {
			return new ListViewItem(title);
		}

		/**
		 * Non-element nodes such as text are skipped. Any exception, such as a missing child
		 * element giving a null item(0) or a class that cannot be loaded, drops only that element.
		 * A missing or unknown type matches no case and is ignored.
		 */
		public final void parseItems(NodeList parent, Builder items) {
			if (parent == null)
				return;

			for (int i = 0; i < parent.getLength(); i++) {
				if (parent.item(i).getNodeType() == Node.ELEMENT_NODE) {
					try {
						Element e = (Element) parent.item(i);
						final String type = e.getAttribute("type");
						// getElementsByTagName searches all descendants, so for a sublist this is
						// the first "name" in document order, which is its own only if it comes
						// before the nested items.
						final String title = e.getElementsByTagName("name").item(0).getTextContent();

						switch (type) {
							case "url":
								final String url = e.getElementsByTagName("url").item(0).getTextContent();
								items.add(listViewItem(title).url(url));
								break;
							case "header":
								items.add(listViewItem(title).header(true));
								break;
							case "exec":
								final String className = e.getElementsByTagName("class").item(0).getTextContent();
								// Created reflectively through the no-argument constructor; a
								// class that is not an ICommand throws ClassCastException and the
								// item is skipped.
								items.add(listViewItem(title).execute((ICommand) Class.forName(className).newInstance()));
								break;
							case "sublist":
								Builder subItem = new Builder();
								// Only "item" elements not nested inside another "item" of this
								// sublist are read here; deeper ones belong to their own sublist.
								parseItems(ownItems(e), subItem);
								items.add(listViewItem(title).subList(subItem.build()));
								break;
						}
					} catch (Exception exception) {
						// malformed items are skipped
					}
				}
			}
		}

		private static NodeList ownItems(final Element e) {
			final NodeList all = e.getElementsByTagName("item");
			final List<Node> own = new ArrayList<>();
			for (int i = 0; i < all.getLength(); i++) {
				Node p = all.item(i).getParentNode();
				// Climbs until it reaches e or an intermediate "item". For e > A > B, all "item",
				// A reaches e and is kept while B stops at A; a non-item wrapper, as in e > group
				// > C, still counts C as e's own.
				while (p != e && !(p instanceof Element && "item".equals(((Element) p).getTagName())))
					p = p.getParentNode();
				if (p == e)
					own.add(all.item(i));
			}
			return new NodeList() {
				@Override
				public Node item(int index) {
					// Out-of-range indexes return null, matching DOM NodeList behaviour.
					return index >= 0 && index < own.size() ? own.get(index) : null;
				}

				@Override
				public int getLength() {
					return own.size();
				}
			};
		}

		public Builder add(final ListViewItem listViewItem) {

			if (listViewItem == null)
				return this;

			// indexOf relies on equals, so this is a title match. Adding "Help" with [x] and then
			// "Help" with [y] leaves one Help holding [x,y]; the second item's url, command and
			// flags are discarded.
			int i = items.indexOf(listViewItem);

			if (i >= 0)
				items.get(i).addSubList(listViewItem.getSubList());
			else
				items.add(listViewItem);
			return this;
		}

		public Builder addItems(final ListViewItem... items) {
			for (ListViewItem item : items)
				add(item);
			return this;
		}

		public Builder addTitledItems(final String... items) {
			for (String item : items)
				add(listViewItem(item));
			return this;
		}

		public ArrayList<ListViewItem> build() {
			// Returns the live internal list, so later add calls change lists already handed out.
			return items;
		}

		public List<ListViewItem> loadXml(final Context ctx, final String filename) {

			Document doc = null;
			InputStream in = null;
			try {
				in = ctx.getAssets().open(filename);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(in);
			} catch (Exception e) {
				// Any failure while opening or parsing turns into a null result instead of an
				// exception.
				doc = null;
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (doc == null)
				return null;

			Builder items = new Builder();
			Node parent = doc.getDocumentElement();
			// Top-level entries are the root's direct child elements of any tag name, whereas
			// sublists take only "item" elements from ownItems.
			parseItems(parent.getChildNodes(), items);

			return items.build();
		}

		public Builder add(List<ListViewItem> listViewItems) {

			if (listViewItems == null)
				return this;

			for (ListViewItem listViewItem : listViewItems)
				add(listViewItem);
			return this;
		}
	}
}
