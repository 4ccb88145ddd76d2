// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.base;

/**
 * A node of a described tree: a leaf (composite type 0) or a group of nodes (composite type 1).
 */
public abstract class AbstractCompositeObject extends AbstractMetaObject {

	public abstract String getKey();

	public abstract int getCompositeType();
}
