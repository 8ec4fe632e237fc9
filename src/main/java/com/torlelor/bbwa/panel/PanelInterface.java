/*
 * Callbacks a panel host implements to refresh menu icons and react to hiding.
 */
package com.torlelor.bbwa.panel;

public interface PanelInterface 
{
  public void  updateMenuItemDrawable(Class<?> activityClazz, boolean isActionBarItem);
  public void onHidePanel();
}
