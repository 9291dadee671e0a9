/*
 * Holds three shared lists of Integer ids for pending material picks, deliveries and pick
 * exceptions, in one lazily created instance. Callers take a live list from a getter and pass it
 * to addElement, removeElement or verifyExistElement, so every change lands in the shared list;
 * freeMemory empties all three.
 */
package com.syrimex.flow.instrumentation;

import java.util.ArrayList;

public class CheckedListHelper {

    private static CheckedListHelper instance;
    private ArrayList<Integer> ListMaterialPickPending = new ArrayList<>();
    private ArrayList<Integer> ListMaterialDeliveryPending = new ArrayList<>();
    private ArrayList<Integer> ListMaterialPickExceptionPending = new ArrayList<>();

    private CheckedListHelper() { }

    public static CheckedListHelper getInstance() {
        if (instance == null) {
            instance = new CheckedListHelper();
        }
        return instance;
    }

    public ArrayList<Integer> getListMaterialPickPending() {
        return ListMaterialPickPending;
    }

    public ArrayList<Integer> getListMaterialDeliveryPending() {
        return ListMaterialDeliveryPending;
    }

    public ArrayList<Integer> getListMaterialPickExceptionPending() {
        return ListMaterialPickExceptionPending;
    }

    /**
     * Skips ids already present, so a list filled only through this method holds no duplicates.
     */
    public void addElement(ArrayList<Integer> arrayList, Integer id) {
        if (!arrayList.contains(id)) {
            arrayList.add(id);
        }
    }

    public void removeElement(ArrayList<Integer> arrayList, Integer id) {
        if (arrayList.contains(id)) {
            // Because id is an Integer, this calls remove(Object) and drops the first equal value,
            // not the element at that index; removing 3 from [7, 3] leaves [7].
            arrayList.remove(id);
        }
    }

    public boolean verifyExistElement(ArrayList<Integer> arrayList, Integer id) {
        if (arrayList.contains(id)) {
            return true;
        } else {
            return false;
        }
    }

    public void removeAllElements(ArrayList<Integer> anArrayList, ArrayList<Integer> anotherArrayList) {
        for (Integer anotherInt : anotherArrayList) {
            removeElement(anArrayList, anotherInt);
        }
    }

    public void freeMemory() {
        System.out.println("CheckedListHelper: freeMemory()");
        ListMaterialDeliveryPending.clear();
        ListMaterialPickPending.clear();
        ListMaterialPickExceptionPending.clear();
    }
}
