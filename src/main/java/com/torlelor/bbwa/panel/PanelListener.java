/*
 * Callbacks for setting a panel's title, visibility and up-button state.
 */
package com.torlelor.bbwa.panel;

public interface PanelListener 
{
  public void setPanelTitle(String title);
  public void hidePanelView(boolean isVisible);
  public void setPanelUpButtonEnabled(boolean isEnabled);
}
