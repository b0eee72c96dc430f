package org.fenvedor.library.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotations that describe a bean stored by DBHelper. They are read by reflection, so they are
 * kept at run time.
 */
public class Annotation {

    /** Name of the table that holds the beans of the annotated class. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Table {
        String name();
    }

    /** A stored field; the column has the field's name. Fields without it live only in memory. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Column {
    }

    /** Marks the column(s) of the primary key. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Primary {
    }
}
