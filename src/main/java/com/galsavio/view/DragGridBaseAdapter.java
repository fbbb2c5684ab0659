package com.galsavio.view;

/**
 * MyDragGridView 的适配器需要实现的接口
 */
public interface DragGridBaseAdapter {

	/**
	 * 拖拽时把 oldPosition 的项移到 newPosition
	 */
	public void reorderItems(int oldPosition, int newPosition);

	/**
	 * 隐藏正在拖拽的项，-1 表示不隐藏
	 */
	public void setHideItem(int hidePosition);

	/**
	 * 删除某一项
	 */
	public void deleteItem(int position);

	/**
	 * 添加某一项
	 */
	public void addItem(int position);

}
