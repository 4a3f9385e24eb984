/*
 * Holds the close-button id and optional view ids that ThreadHandler.startAct puts into the
 * overlay activity's launch intent.
 */
package com.domain;

public class PreloadViews {
    private int closefloatId; //关闭

    /**
     * May stay null. startAct then leaves out the viewIds extra. The setter and constructor store
     * the caller's array itself, so later changes to it are seen here.
     */
    private int[] viewIds = null;//视图id

    public PreloadViews(int closefloatId, int[] viewIds) {
        this.closefloatId = closefloatId;
        this.viewIds = viewIds;
    }

    public int getClosefloatId() {
        return closefloatId;
    }

    public void setClosefloatId(int closefloatId) {
        this.closefloatId = closefloatId;
    }

    public int[] getViewIds() {
        return viewIds;
    }

    public void setViewIds(int[] viewIds) {
        this.viewIds = viewIds;
    }
}
