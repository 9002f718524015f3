package com.meltavex.meltavex2.model;

public class BYFilecardText extends BYFilecard {
}
