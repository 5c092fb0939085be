// Part of the stand-in for the installer host: the common base of the model classes (a name of
// the stand-in's own, not one the script uses), written from the calls in
// src/main/java/InstallScript.java only. It records what the script sets; it installs nothing.
package com.zerog.ia.installer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A node of the installer model: the properties set on it, its visual and install children. */
public class Piece
{
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
	private final List<Piece> visualChildren = new ArrayList<Piece>();
	private final List<Piece> installChildren = new ArrayList<Piece>();
	private Piece visualParent, installParent;

	/** Records a property under the name of its setter without "set", e.g. "title". */
	protected void set(String name, Object value) { properties.put(name, value); }
	public Object get(String name) { return properties.get(name); }
	public Map<String, Object> getProperties() { return properties; }

	public void addVisualChild(Piece child) { visualChildren.add(child); child.visualParent = this; }
	public void addInstallChild(Piece child) { installChildren.add(child); child.installParent = this; }
	public List<Piece> getVisualChildren() { return visualChildren; }
	public List<Piece> getInstallChildren() { return installChildren; }
	public Piece getVisualParent() { return visualParent; }
	public Piece getInstallParent() { return installParent; }

	public void setExternalID(String s) { set("externalID", s); }
	public void setReferenceName(String s) { set("referenceName", s); }
	public void setDescription(String s) { set("description", s); }
	public void setShortName(String s) { set("shortName", s); }
	public void setImagePath(String s) { set("imagePath", s); }
	public void setImageName(String s) { set("imageName", s); }
	public void setDestinationName(String s) { set("destinationName", s); }
	public void setUnixPermissions(String s) { set("unixPermissions", s); }
	public void setOverrideUnixPermissions(boolean b) { set("overrideUnixPermissions", b); }
	public void setShouldUninstall(boolean b) { set("shouldUninstall", b); }
}
