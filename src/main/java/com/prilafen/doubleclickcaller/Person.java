/*
 * Holds one contact's id, name, phone and optional photo URI. Equality and hashing use the name
 * alone, so two entries with the same name but different phones count as equal and collapse to one
 * in hash-based sets and maps.
 */
package com.prilafen.doubleclickcaller;

import android.net.Uri;

public class Person {
    private String contactID;
    private String nameString;
    private String phoneString;
    private Uri photoURI;

    @Override
    public boolean equals(Object o) {

        // Compares names only, matching hashCode so the equals/hashCode contract holds.
        Person otherPerson = (Person)o;

        return nameString.equals(otherPerson.nameString);

    }

    @Override
    public int hashCode() {
        return nameString.hashCode();
    }

    @Override
    public String toString() {
        // Name and phone joined by a single space, for example "Ann 555".
        return  nameString + " " + phoneString;
    }

    public String getContactID() {
        return contactID;
    }


    public Uri getImageUri() {
        return photoURI;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getNameString() {
        return nameString;
    }

    public void setNameString(String nameString) {
        this.nameString = nameString;
    }

    public String getPhoneString() {
        return phoneString;
    }

    public void setPhoneString(String phoneString) {
        this.phoneString = phoneString;
    }

    public Person(String contactID, String nameString, String phoneString, Uri imageUri) {
        this.contactID = contactID;
        this.nameString = nameString;
        this.phoneString = phoneString;
        this.photoURI = imageUri;
    }

    public Person(String contactID, String nameString, String phoneString) {
        this.contactID = contactID;
        this.nameString = nameString;
        this.phoneString = phoneString;
        // The three-argument form leaves the photo URI null, so getImageUri returns null.
        this.photoURI = null;
    }

    /**
     * Leaves every field null until the setters run.
     */
    public Person() {

    }
}
