/*
 * A serializable record for one evaluation entry whose equality and hash depend only on id and
 * type, so two items with the same id and type but different state or text are equal.
 */
package com.fenvilix.healthchecker.session.types;

import java.io.Serializable;

public class EvaluationItem implements Serializable
{
	private static final long serialVersionUID = 240667580429938883L;
	public String id;
	public String title;
	public String summary;
	public String text;
    public String state = "INDETERMINATE";
	public boolean isCondition;
	public String type = "BOOLEAN";
	public boolean showAsInProgress = false;
	public boolean hasChevron;
	public boolean overridesShown;

	@Override
	public boolean equals(Object o)
	{
		if (o == this) return true;
		if (!(o instanceof EvaluationItem)) {
			return false;
		}
		EvaluationItem item = (EvaluationItem)o;
		// A null id or type on the compared item throws NullPointerException, and so does a null
		// id in hashCode.
		if (! item.id.equals(id) || ! item.type.equals(type)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + id.hashCode();
		result = 31 * result + type.hashCode();
		return result;
	}
}
