package com.norvevo.database.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the database library's page of rows: the rows of page pageNeeded (from 1) of
 * pageSize rows, out of count rows in all.
 */
public class Page<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<T> pageObjects = new ArrayList<T>();
	private long count;
	private int pageSize;
	private int pageNeeded;

	public Page() {
	}

	/** The page pageNeeded of pageSize rows taken from all the rows. */
	public Page(List<T> all, int pageSize, int pageNeeded) {
		this.count = all.size();
		this.pageSize = pageSize < 1 ? 10 : pageSize;
		this.pageNeeded = pageNeeded < 1 ? 1 : pageNeeded;
		int from = Math.min(all.size(), (this.pageNeeded - 1) * this.pageSize);
		this.pageObjects = new ArrayList<T>(all.subList(from, Math.min(all.size(), from + this.pageSize)));
	}

	public List<T> getPageObjects() {
		return pageObjects;
	}

	public void setPageObjects(List<T> pageObjects) {
		this.pageObjects = pageObjects;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNeeded() {
		return pageNeeded;
	}

	public void setPageNeeded(int pageNeeded) {
		this.pageNeeded = pageNeeded;
	}

	public int getPageCount() {
		return pageSize < 1 ? 0 : (int) ((count + pageSize - 1) / pageSize);
	}
}
