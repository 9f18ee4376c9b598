/*
 * A rule matches a mode only when its flags equal that mode exactly. findByPackage also requires
 * the package to match and skips rules without a component. Each lookup returns the first match or
 * null.
 */
package com.talrino.JbakTaskMan;

import java.util.ArrayList;

final class RuleList extends ArrayList<TaskEntry2> {
	final TaskEntry2 findByPackage(String pkgName, long eMode) {
		for (TaskEntry2 ai : this) {
			if (ai.component == null)
				continue;
			if (pkgName.equals(ai.component.getPackageName()) && ai.flags == eMode)
				return ai;
		}
		return null;
	}

	final boolean hasRule(long mode) {
		return findRule(mode) != null;
	}

	final TaskEntry2 findRule(long mode) {
		for (TaskEntry2 ai : this)
			if (ai.flags == mode)
				return ai;
		return null;
	}
}
