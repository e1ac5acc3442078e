#!/usr/bin/env python3
"""Rewrites the references of a library's classes.jar from the old Android support library to androidx.

Some served libraries (Caldroid 3.0.1, Facebook SDK 4.x, Audience Network 4.14.1, AppsFlyer 4.8, AppAuth 0.7 ...)
were built against android.support.*, which is not on this project's class path; the project uses androidx.
Each class file's constant pool gets the androidx name of every support class it names. Usage: jetify.py JAR
"""
import re
import struct
import sys
import zipfile

FRAGMENT = {'Fragment', 'FragmentActivity', 'FragmentManager', 'FragmentTransaction', 'DialogFragment',
            'FragmentPagerAdapter', 'FragmentStatePagerAdapter', 'ListFragment'}
CORE_APP = {'NotificationCompat', 'ActivityCompat', 'NotificationManagerCompat', 'TaskStackBuilder'}
VIEWPAGER = {'ViewPager', 'PagerAdapter'}
BROWSER = {'CustomTabsIntent', 'CustomTabsClient', 'CustomTabsServiceConnection', 'CustomTabsSession',
           'CustomTabsCallback'}
SUPPORT = re.compile(rb'android/support/[A-Za-z0-9_/]+')


def androidx_name(name):
    """The androidx class for a support class path (without $inner), or None to keep it."""
    package, _, cls = name.rpartition('/')
    if package == 'android/support/annotation':
        return 'androidx/annotation/' + cls
    if package == 'android/support/v4/app':
        if cls in FRAGMENT:
            return 'androidx/fragment/app/' + cls
        if cls in CORE_APP:
            return 'androidx/core/app/' + cls
        return None
    if package == 'android/support/v4/content':
        if cls == 'LocalBroadcastManager':
            return 'androidx/localbroadcastmanager/content/LocalBroadcastManager'
        return 'androidx/core/content/' + cls
    if package == 'android/support/v4/view':
        return ('androidx/viewpager/widget/' if cls in VIEWPAGER else 'androidx/core/view/') + cls
    if package == 'android/support/v7/widget':
        return 'androidx/recyclerview/widget/' + cls
    if package == 'android/support/customtabs' and cls in BROWSER:
        return 'androidx/browser/customtabs/' + cls
    return None


def rewrite_utf8(data):
    def replace(match):
        mapped = androidx_name(match.group(0).decode())
        return mapped.encode() if mapped else match.group(0)
    return SUPPORT.sub(replace, data)


def rewrite_class(data):
    count = struct.unpack('>H', data[8:10])[0]
    out = [data[:10]]
    pos = 10
    index = 1
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = rewrite_utf8(data[pos + 3:pos + 3 + length])
            out.append(bytes([1]) + struct.pack('>H', len(text)) + text)
            pos += 3 + length
        else:
            size = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 16: 2, 19: 2, 20: 2,
                    9: 4, 10: 4, 11: 4, 12: 4, 17: 4, 18: 4, 15: 3}[tag]
            out.append(data[pos:pos + 1 + size])
            pos += 1 + size
            if tag in (5, 6):
                index += 1
        index += 1
    out.append(data[pos:])
    return b''.join(out)


def main(path):
    with zipfile.ZipFile(path) as source:
        entries = [(info, source.read(info)) for info in source.infolist()]
    if not any(info.filename.endswith('.class') and SUPPORT.search(data) for info, data in entries):
        return
    with zipfile.ZipFile(path, 'w', zipfile.ZIP_DEFLATED) as target:
        for info, data in entries:
            if info.filename.endswith('.class') and SUPPORT.search(data):
                data = rewrite_class(data)
            target.writestr(info, data)


if __name__ == '__main__':
    main(sys.argv[1])
