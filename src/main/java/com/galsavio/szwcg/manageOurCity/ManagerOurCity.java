package com.galsavio.szwcg.manageOurCity;

// SKELETON: to be written by its issue; replace this whole file.
public class ManagerOurCity extends android.app.Activity {
}
