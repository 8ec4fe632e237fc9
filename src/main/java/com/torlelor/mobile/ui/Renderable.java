package com.torlelor.mobile.ui;

/**
 * An object that can be rendered using a Renderer.
 * 
 */
public interface Renderable {

	/**
	 * Draw this object using the specified renderer.
	 * 
	 * @param renderer
	 *            the renderer to use for drawing
	 */
	public void render(Renderer renderer);
}
