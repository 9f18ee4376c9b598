package com.talrino.JbakTaskMan;

import java.util.ArrayList;

final class RuleList extends ArrayList<Rule> {
	final Rule findByPackage(String pkgName, long eMode) {
		for (Rule ai : this) {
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

	final Rule findRule(long mode) {
		for (Rule ai : this)
			if (ai.flags == mode)
				return ai;
		return null;
	}
}
