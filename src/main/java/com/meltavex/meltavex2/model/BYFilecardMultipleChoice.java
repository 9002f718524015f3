package com.meltavex.meltavex2.model;

public class BYFilecardMultipleChoice extends BYFilecard {
}
