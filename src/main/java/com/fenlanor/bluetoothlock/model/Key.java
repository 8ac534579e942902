/*
 * Entity with only a database id; new Key() has a null id until KeyDao's insert sets it.
 */
package com.fenlanor.bluetoothlock.model;

/**
 * 电子钥匙 (eKey), kept in the KEY table.
 */
public class Key {

    private Long id;//数据库id

    public Key(Long id) {
        this.id = id;
    }

    public Key() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
