package cn.joysim.kmsg.service;

parcelable KMessage;
