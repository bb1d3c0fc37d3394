package com.dalledor.apps.iform.core.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The touch points of a drawing in the order they were made, in dip, with the pen or eraser
 * settings in force at each point.
 */
public class PathNode {

    public class Node {
        public float x;
        public float y;
        public int PenColor;
        public int PenWidth;
        public int EraserWidth;
        public boolean IsPaint;
        public int TouchEvent;
        public long time;
    }

    private final List<Node> mNodes = new ArrayList<>();

    public void addNode(Node node) {
        mNodes.add(node);
    }

    public void clearList() {
        mNodes.clear();
    }
}
