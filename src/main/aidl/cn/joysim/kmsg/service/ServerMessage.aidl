package cn.joysim.kmsg.service;

parcelable ServerMessage;
