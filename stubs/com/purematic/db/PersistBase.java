// Stand-in for the outside library com.purematic, which cannot be had here: the base class of
// the persistence classes, of which nothing is called.
package com.purematic.db;

public class PersistBase {
}
