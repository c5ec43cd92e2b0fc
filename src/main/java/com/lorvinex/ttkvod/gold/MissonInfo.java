/*
 * Holds the fields of one gold task entry: title, gold amount, description text and action title,
 * plus the int flags isOpen and isCheckOpen. It has only getters and setters and no logic of its
 * own.
 */
package com.lorvinex.ttkvod.gold;

public class MissonInfo {
String title;
int gold;
int isOpen;
int isCheckOpen;
String desContent;
String actionTitle;

public int getIsCheckOpen() {
    return isCheckOpen;
}

public void setIsCheckOpen(int isCheckOpen) {
    this.isCheckOpen = isCheckOpen;
}

public String getTitle() {
    return title;
}

public void setTitle(String title) {
    this.title = title;
}

public int getGold() {
    return gold;
}

public void setGold(int gold) {
    this.gold = gold;
}

public String getDesContent() {
    return desContent;
}

public void setDesContent(String desContent) {
    this.desContent = desContent;
}

public String getActionTitle() {
    return actionTitle;
}

public void setActionTitle(String actionTitle) {
    this.actionTitle = actionTitle;
}

public int getIsOpen() {
    return isOpen;
}

public void setIsOpen(int isOpen) {
    this.isOpen = isOpen;
}
}
