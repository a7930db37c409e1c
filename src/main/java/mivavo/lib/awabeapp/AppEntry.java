package mivavo.lib.awabeapp;

import java.io.Serializable;

/**
 * One app of the maker, as a row of the `app` table of the downloaded app database: its name,
 * description, package and icon address.
 */
public class AppEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String strpackage;
    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStrpackage() {
        return strpackage;
    }

    public void setStrpackage(String strpackage) {
        this.strpackage = strpackage;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
