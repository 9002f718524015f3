package com.meltavex.meltavex2.model;

public class BYFilecardCloze extends BYFilecard {
}
