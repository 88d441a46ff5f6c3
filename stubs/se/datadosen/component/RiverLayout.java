/*
 * Small replacement for the RiverLayout layout manager: components flow left to right in rows;
 * a component added with "br" in its constraint starts a new row, and one with "hfill" stretches
 * to take the row's spare width.
 */
package se.datadosen.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RiverLayout implements LayoutManager, Serializable {
	private static final int GAP = 5;
	private final Map<Component, List<String>> constraints = new HashMap<Component, List<String>>();

	public void addLayoutComponent(String name, Component comp) {
		constraints.put(comp, Arrays.asList(name.split("\\s+")));
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	private boolean has(Component comp, String constraint) {
		return constraints.containsKey(comp) && constraints.get(comp).contains(constraint);
	}

	private List<List<Component>> rows(Container parent) {
		List<List<Component>> rows = new ArrayList<List<Component>>();
		for (Component comp : parent.getComponents()) {
			// Only "br" starts a new row and only "hfill" widens a component in this stub; other
			// constraint words such as "p" or "tab" are stored but ignored, unlike the real
			// RiverLayout, which also handles paragraph breaks, tab stops and alignment words.
			if (rows.isEmpty() || has(comp, "br"))
				rows.add(new ArrayList<Component>());
			rows.get(rows.size() - 1).add(comp);
		}
		return rows;
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		int width = 0, height = GAP;
		for (List<Component> row : rows(parent)) {
			int rowWidth = GAP, rowHeight = 0;
			for (Component comp : row) {
				rowWidth += comp.getPreferredSize().width + GAP;
				rowHeight = Math.max(rowHeight, comp.getPreferredSize().height);
			}
			width = Math.max(width, rowWidth);
			height += rowHeight + GAP;
		}
		return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int y = insets.top + GAP;
		for (List<Component> row : rows(parent)) {
			int spare = parent.getWidth() - insets.left - insets.right - GAP, fills = 0, rowHeight = 0;
			for (Component comp : row) {
				spare -= comp.getPreferredSize().width + GAP;
				rowHeight = Math.max(rowHeight, comp.getPreferredSize().height);
				if (has(comp, "hfill"))
					fills++;
			}
			int x = insets.left + GAP;
			for (Component comp : row) {
				int width = comp.getPreferredSize().width + (has(comp, "hfill") ? Math.max(spare, 0) / fills : 0);
				comp.setBounds(x, y, width, rowHeight);
				x += width + GAP;
			}
			y += rowHeight + GAP;
		}
	}
}
