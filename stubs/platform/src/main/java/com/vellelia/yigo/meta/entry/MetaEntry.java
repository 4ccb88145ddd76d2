// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.entry;

import com.vellelia.yigo.meta.base.AbstractCompositeObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A group of entries (composite type 1): its entry items and groups, in the order of Entry.xml.
 * The groups are the middle segments of the entry paths (project/group.../key); a group's caption
 * is its key.
 */
public class MetaEntry extends AbstractCompositeObject {

	private final String key;
	private final String project;
	private final List<AbstractCompositeObject> children = new ArrayList<>();

	public MetaEntry(String key, String project) {
		this.key = key;
		this.project = project;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public int getCompositeType() {
		return 1;
	}

	/**
	 * The key of the entry's project.
	 */
	public String getProject() {
		return project;
	}

	public String getCaption() {
		return key;
	}

	public String getIcon() {
		return null;
	}

	public boolean isOpen() {
		return false;
	}

	public boolean getVisible() {
		return true;
	}

	public void add(AbstractCompositeObject child) {
		children.add(child);
	}

	public int size() {
		return children.size();
	}

	public AbstractCompositeObject get(int index) {
		return children.get(index);
	}

	/**
	 * The child of the key, or null.
	 */
	public AbstractCompositeObject findChild(String key) {
		for (AbstractCompositeObject child : children) {
			if (child.getKey().equals(key)) {
				return child;
			}
		}
		return null;
	}

	public Iterator<AbstractCompositeObject> iterator() {
		return children.iterator();
	}
}
