// Stand-in for the host framework: the type the host gives an opened file. The plug-in reads
// nothing of it, so it holds nothing.
package net.brirodor.gui.widget;

public final class FileType {
}
